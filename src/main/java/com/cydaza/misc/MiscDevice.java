package com.cydaza.misc;

/**
 * Handle on a misc control node (see MiscUtil for the node paths). PsamDevice holds one as a
 * field; nothing calls a member of it yet.
 */
public class MiscDevice {
}
