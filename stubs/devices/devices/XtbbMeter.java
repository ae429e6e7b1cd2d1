// Stand-in for the XTBB blood sugar meter (a device, not rebuilt), on Robolectric's Bluetooth shadows through
// GlucoseMeter: service fff0, notify fff1, nothing to write. A second after the phone turns its notifications on,
// it sends its measurement as two 8-byte frames: upload (0x55, a status byte, 0xBB at bytes 4 to 6) and result
// (the value in mg/dL that the run gives it at bytes 4 and 5, 0 when it has none, then 0x88).
package devices;

public class XtbbMeter extends GlucoseMeter {
    public XtbbMeter(String name, int mgdl) {
        super(name, "B0:00:00:00:00:02", mgdl, "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb", null);
    }

    @Override
    void notifying() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send(new byte[]{0, 0, 0, 0, 0x55, 0x01, (byte) 0xBB, 0});
                send(new byte[]{0, 0, 0, 0, (byte) (mgdl >> 8), (byte) mgdl, (byte) 0x88, 0});
            }
        }, 1000);
    }
}
