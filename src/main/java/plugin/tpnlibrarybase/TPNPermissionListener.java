/*
 * Gets the activity's permission results unchanged; once unregistered, a listener receives no
 * further results.
 */
package plugin.tpnlibrarybase;

/**
 * Receives permission results once registered with TPNEnvironmentBase.
 */
public interface TPNPermissionListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
