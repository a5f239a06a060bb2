/*
 * Stand-in for com.lf.vfslib.VFSLib of the maker's VFSLib library (not published).
 * The real library adds Amazon S3, Dropbox and Google Drive file systems to a VFS manager. These are
 * sign-in services, so the stand-in registers nothing and says so on the VFSLib logger.
 */
package com.lf.vfslib;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;

/** Adds cloud providers to a file system manager (in this stand-in: none, see the log). */
public class VFSLib {

    /** Creates the library entry point. */
    public VFSLib() {
    }

    private static void notRegistered(String provider) {
        VFSLibSettings.getSharedInstance().getLogger()
                .info(provider + " provider not registered: it needs a sign-in service that this build does not include");
    }

    /** Would add the Amazon S3 provider; registers nothing.
     * @param manager the manager
     */
    public void addProviderAmazonS3(VFSFileSystemManager manager) {
        notRegistered("Amazon S3");
    }

    /** Would add the Dropbox provider; registers nothing.
     * @param manager the manager
     * @param appInfo the Dropbox app key and secret
     * @param config the Dropbox client settings
     */
    public void addProviderDropbox(VFSFileSystemManager manager, DbxAppInfo appInfo, DbxRequestConfig config) {
        notRegistered("Dropbox");
    }

    /** Would add the Google Drive provider; registers nothing.
     * @param manager the manager
     * @param clientSecrets the OAuth client secrets (JSON)
     * @param applicationName the application name
     * @param accessType the OAuth access type
     * @param dataStore the credential store or null
     */
    public void addProviderGoogleDrive(VFSFileSystemManager manager, String clientSecrets, String applicationName,
            String accessType, Object dataStore) {
        notRegistered("Google Drive");
    }
}
