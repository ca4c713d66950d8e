/*
 * Stand-in for the PSAM module, a device behind a serial TTY. It opens a pseudo-terminal, prints
 * the path of its TTY on the first line of its output, and answers frames there as the module
 * does, only while /sys/class/misc/psam/power_en reads 1.
 *
 * A frame, as PsamDevice lays out its reset frame: STX 0x02, a two-byte length, that many data
 * bytes (0x01, the function code, then its arguments), ETX 0x03, and the XOR of the bytes from the
 * length to ETX. A reply frame has the same layout, its data being the function code, a status and
 * the answer: for 0x61 (reset and version) the status 0x00 and a version text, for any other
 * function 0x00 and the arguments it was sent, and for a frame whose ETX or XOR is wrong 0x01.
 */
#define _GNU_SOURCE
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>

#define STX 0x02
#define ETX 0x03
#define RESET_VERSION 0x61
#define MAX_DATA 512
#define POWER_EN "/sys/class/misc/psam/power_en"
#define VERSION "STANDIN V1.0"

static int powered(void) {
    FILE *f = fopen(POWER_EN, "r");
    int c = f ? fgetc(f) : EOF;
    if (f)
        fclose(f);
    return c == '1';
}

static void read_full(int fd, unsigned char *buf, int n) {
    int got;
    while (n > 0) {
        got = read(fd, buf, n);
        if (got <= 0)
            exit(0);
        buf += got;
        n -= got;
    }
}

static void reply(int fd, const unsigned char *data, int n) {
    unsigned char frame[MAX_DATA + 8];
    unsigned char xor = 0;
    int k = 0, i;

    frame[k++] = STX;
    frame[k++] = n >> 8;
    frame[k++] = n & 0xFF;
    memcpy(frame + k, data, n);
    k += n;
    frame[k++] = ETX;
    for (i = 1; i < k; i++)
        xor ^= frame[i];
    frame[k++] = xor;
    if (write(fd, frame, k) != k)
        exit(1);
}

int main(void) {
    int master = posix_openpt(O_RDWR | O_NOCTTY);
    int slave, n, i;
    struct termios line;
    unsigned char c, xor, in[MAX_DATA + 2], out[MAX_DATA + 2];

    if (master < 0 || grantpt(master) || unlockpt(master))
        return 1;
    /* Kept open, so the TTY stays usable while the library closes and reopens it. */
    slave = open(ptsname(master), O_RDWR | O_NOCTTY);
    if (slave < 0 || tcgetattr(slave, &line))
        return 1;
    cfmakeraw(&line);
    tcsetattr(slave, TCSANOW, &line);
    printf("%s\n", ptsname(master));
    fflush(stdout);

    for (;;) {
        read_full(master, &c, 1);
        if (c != STX)
            continue;
        read_full(master, in, 2);
        n = in[0] << 8 | in[1];
        if (n < 2 || n > MAX_DATA)
            continue;
        xor = in[0] ^ in[1];
        read_full(master, in, n + 2);
        for (i = 0; i <= n; i++)
            xor ^= in[i];
        if (!powered())
            continue;
        out[0] = in[1];
        out[1] = 0x00;
        if (in[n] != ETX || in[n + 1] != xor) {
            out[1] = 0x01;
            reply(master, out, 2);
        } else if (in[1] == RESET_VERSION) {
            memcpy(out + 2, VERSION, strlen(VERSION));
            reply(master, out, 2 + strlen(VERSION));
        } else {
            memcpy(out + 2, in + 2, n - 2);
            reply(master, out, n);
        }
    }
}
