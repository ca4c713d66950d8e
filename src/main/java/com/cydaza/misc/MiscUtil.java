/*
 * Holds only compile-time constants, grouped per attached module: a device node path, a character
 * code widened to int, and small integer ids for pins or commands on that node, plus three shared
 * pin-state values. No method in this class reads them; a caller picks the group that matches its
 * hardware and uses that group's path, code and ids together. Several groups point at the same
 * node and repeat the same numbering. Values from two groups are interchangeable only where the
 * numbers shown here match, and they do not always match.
 */
package com.cydaza.misc;

public class MiscUtil {
    /**
     * Shared state values for any group's pins: 0 and 1 for the two levels, and -1, which lies
     * outside both, so a test for LOW or HIGH never mistakes it for either.
     */
    public static final int IO_STATE_LOW = 0;
    public static final int IO_STATE_HIGH = 1;
    public static final int IO_STATE_UNKNOW = -1;
    // SE955 AP MISC GPIO CMD and Path
    public static final String SE955_MISC_DEV = "/dev/SE955_MISC";
    /**
     * A char literal written as an octal escape and widened to int. The UE966, N4313, EM1300,
     * EM3000, M3CCD and EM3900 groups repeat this literal and the same node path, so all seven
     * groups address one node.
     */
    public static final int SE955_MISC_IO = '\243';
    /**
     * Pin ids 0 through 7 for this node. UE966, N4313 and M3CCD copy the same eight numbers, so
     * TRIG, for example, is 4 in each of them.
     */
    public static final int SE955_PID_AP_1D_PD_EN = 0;
    public static final int SE955_PID_BP_POWER_EN = 1;
    public static final int SE955_PID_AP_1D_FLASH = 2;
    public static final int SE955_PID_AP_1D_BEEPER = 3;
    public static final int SE955_PID_AP_1D_TRIG = 4;
    public static final int SE955_PID_AP_1D_AIM = 5;
    public static final int SE955_PID_AP_SW_RTS = 6;
    public static final int SE955_PID_AP_SW_CTS = 7;
    // UE966 AP MISC GPIO CMD and Path
    public static final String UE966_MISC_DEV = "/dev/SE955_MISC";
    public static final int UE966_MISC_IO = '\243';
    public static final int UE966_PID_AP_1D_PD_EN = 0;
    public static final int UE966_PID_BP_POWER_EN = 1;
    public static final int UE966_PID_AP_1D_FLASH = 2;
    public static final int UE966_PID_AP_1D_BEEPER = 3;
    public static final int UE966_PID_AP_1D_TRIG = 4;
    public static final int UE966_PID_AP_1D_AIM = 5;
    public static final int UE966_PID_AP_SW_RTS = 6;
    public static final int UE966_PID_AP_SW_CTS = 7;
    // N4313 AP MISC GPIO CMD and Path
    public static final String N4313_MISC_DEV = "/dev/SE955_MISC";
    public static final int N4313_MISC_IO = '\243';
    public static final int N4313_PID_AP_1D_PD_EN = 0;
    public static final int N4313_PID_BP_POWER_EN = 1;
    public static final int N4313_PID_AP_1D_FLASH = 2;
    public static final int N4313_PID_AP_1D_BEEPER = 3;
    public static final int N4313_PID_AP_1D_TRIG = 4;
    public static final int N4313_PID_AP_1D_AIM = 5;
    public static final int N4313_PID_AP_SW_RTS = 6;
    public static final int N4313_PID_AP_SW_CTS = 7;
    // EM1300 AP MISC GPIO CMD and Path
    public static final String EM1300_MISC_DEV = "/dev/SE955_MISC";
    public static final int EM1300_MISC_IO = '\243';
    /**
     * EM1300 keeps only ids 0, 1 and 4 from the shared numbering and adds RU as 8, a value no
     * other group on this node defines.
     */
    public static final int EM1300_PID_AP_1D_PD_EN = 0;
    public static final int EM1300_PID_BP_POWER_EN = 1;
    public static final int EM1300_PID_AP_1D_TRIG = 4;
    public static final int EM1300_PID_AP_1D_RU = 8;
    // EM3000 AP MISC GPIO CMD and Path
    public static final String EM3000_MISC_DEV = "/dev/SE955_MISC";
    public static final int EM3000_MISC_IO = '\243';
    /**
     * EM3000 defines only the PD_EN, BP_POWER_EN and TRIG ids, at the same 0, 1 and 4 as the other
     * groups on this node.
     */
    public static final int EM3000_PID_AP_1D_PD_EN = 0;
    public static final int EM3000_PID_BP_POWER_EN = 1;
    public static final int EM3000_PID_AP_1D_TRIG = 4;
    // M3CCD AP MISC GPIO CMD and Path
    public static final String M3CCD_MISC_DEV = "/dev/SE955_MISC";
    public static final int M3CCD_MISC_IO = '\243';
    public static final int M3CCD_PID_AP_1D_PD_EN = 0;
    public static final int M3CCD_PID_BP_POWER_EN = 1;
    public static final int M3CCD_PID_AP_1D_FLASH = 2;
    public static final int M3CCD_PID_AP_1D_BEEPER = 3;
    public static final int M3CCD_PID_AP_1D_TRIG = 4;
    public static final int M3CCD_PID_AP_1D_AIM = 5;
    public static final int M3CCD_PID_AP_SW_RTS = 6;
    public static final int M3CCD_PID_AP_SW_CTS = 7;
    // EM3900 MISC GPIO CMD and Path
    public static final String EM3900_MISC_DEV = "/dev/SE955_MISC";
    public static final int EM3900_MISC_IO = '\243';
    public static final int EM3900_PID_AP_1D_PD_EN = 0;
    public static final int EM3900_PID_BP_POWER_EN = 1;
    /**
     * EM3900 has BEEPER at 3 and TRIG at 4 but no FLASH, AIM or RTS/CTS ids, so ids 2 and 5 to 7
     * have no name in this group.
     */
    public static final int EM3900_PID_AP_1D_BEEPER = 3;
    public static final int EM3900_PID_AP_1D_TRIG = 4;
    // RFID AP MISC GPIO CMD and Path.
    public static final String RFID_MISC_DEV = "/dev/rfidctl";
    /**
     * RFID uses its own node with 'M' as the code. The I1_RFID, AS60x, FM1930, PSAM and RFID_RDM
     * groups also use 'M', and only I1_RFID shares this node path.
     */
    public static final int RFID_MISC_IO = 'M';
    public static final int RFID_PID_RS232_EN = 0;
    public static final int RFID_PID_POWER_EN = 1;
    public static final int RFID_PID_RESET = 2;
    public static final int RFID_PID_PRGM_EN = 3;
    public static final String I1_RFID_MISC_DEV = "/dev/rfidctl";
    public static final int I1_RFID_MISC_IO = 'M';
    /**
     * I1_RFID shares the RFID node and code but numbers its pins differently: power is 0 here and
     * 1 in RFID, and RS232 enable is 3 here and 0 in RFID, so id 0 names a different pin depending
     * on which group is used.
     */
    public static final int I1_RFID_PID_POWER_EN = 0;
    public static final int I1_RFID_PID_EN = 1;
    public static final int I1_RFID_PID_RESET = 2;
    public static final int I1_RFID_PID_RS232_EN = 3;
    // AS60x AP MISC GPIO CMD and Path.
    public static final String AS60x_MISC_DEV = "/dev/as602ctl";
    public static final int AS60x_MISC_IO = 'M';
    public static final int AS60x_PID_RESET = 0;
    public static final int AS60x_PID_POWER = 1;
    /**
     * FM1930's two ids, 0 and 1, overlap AS60x's numbers but sit under a different node path.
     */
    public static final String FM1930_MISC_DEV = "/dev/fm1930";
    public static final int FM1930_MISC_IO = 'M';
    public static final int FM1930_SET_PVDD = 0;
    public static final int FM1930_SET_RESET = 1;
    public static final String JPTC_MISC_DEV = "/dev/ltpd02";
    /**
     * JPTC is the only group using 'T' as its code, and it defines a single id, 0.
     */
    public static final int JPTC_MISC_IO = 'T';
    public static final int JPTC_SET_PVDD = 0;
    public static final String POS_MISC_DEV = "/dev/poss";
    public static final int POS_MISC_IO = 'P';
    /**
     * POS pin ids start at 1, so no POS pin has id 0.
     */
    public static final int POS_PIN_PWR = 1;
    public static final int POS_PIN_PWD = 2;
    public static final int POS_PIN_RST = 3;
    public static final int POS_PIN_DL = 4;
    public static final String PSAM_MISC_DEV = "/dev/psam";
    public static final int PSAM_MISC_IO = 'M';
    public static final int PSAM_PIN_PWR = 0;
    /**
     * PSAM jumps from 0 to 6 and defines only these two ids.
     */
    public static final int PSAM_PIN_DL = 6;
    public static final String RFID_RDM_MISC_DEV = "/dev/rdm";
    public static final int RFID_RDM_MISC_IO = 'M';
    public static final int RFID_RDM_SET_PVDD = 0;
    // For BD1 extGPS.
    public static final String BD1_MISC_DEV = "/dev/extgps_bd_1";
    public static final int BD1_MISC_IO = 'G';
    /**
     * BD1 uses ids 10 and 11 under code 'G'. These are the highest ids in the class, and no other
     * group overlaps them.
     */
    public static final int BD1_PID_POWER = 10;
    public static final int BD1_PID_GET_STATE = 11;
    public static final String RF1643_MISC_DEV = "/dev/RF1643_MISC";
    /**
     * RF1643 numbers its four IOCTL ids 1 through 4, two GET and two SET, leaving 0 unused.
     */
    public static final int RF1643_MISC_IO = 'R';
    public static final int RF1643_IOCTL_GET_PWR = 1;
    public static final int RF1643_IOCTL_SET_IN = 2;
    public static final int RF1643_IOCTL_SET_OUT = 3;
    public static final int RF1643_IOCTL_GET_STATUS = 4;
}
