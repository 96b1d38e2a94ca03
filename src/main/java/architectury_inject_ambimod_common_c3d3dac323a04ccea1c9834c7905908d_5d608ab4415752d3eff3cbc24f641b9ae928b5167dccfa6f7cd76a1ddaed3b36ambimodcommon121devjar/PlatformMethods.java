/*
 * Reports the loader target as the fixed string "fabric", so getCurrentTarget gives the same
 * answer on every call.
 */
package architectury_inject_ambimod_common_c3d3dac323a04ccea1c9834c7905908d_5d608ab4415752d3eff3cbc24f641b9ae928b5167dccfa6f7cd76a1ddaed3b36ambimodcommon121devjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "fabric";
    }
}
