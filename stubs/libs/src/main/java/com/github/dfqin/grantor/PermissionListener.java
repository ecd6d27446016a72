// Stand-in for grantor (com.github.dfqin.grantor): the served 2.5 lacks PermissionsUtil.allPermissionGranted. The request's outcome.
package com.github.dfqin.grantor;

public interface PermissionListener {

    void permissionGranted(String[] permissions);

    /** Gets the permissions that were refused. */
    void permissionDenied(String[] permissions);
}
