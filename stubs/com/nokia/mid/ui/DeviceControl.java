/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.DeviceControl), which no registry
 * serves. It holds only the member the game calls and prints the request where a handset would
 * vibrate.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
    public static void startVibra(int freq, long duration)
    {
        System.out.println("DeviceControl.startVibra: frequency " + freq + ", duration " + duration + " ms");
    }
}
