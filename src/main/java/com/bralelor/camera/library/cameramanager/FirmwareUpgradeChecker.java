/*
 * Decides which firmware, if any, to offer the camera, using the version the camera reports and a
 * version list parsed out of the firmware bytes. onFailed and onFirmwareInfoReceived each end in
 * exactly one onNeedUpgradeTo call. That call gets null for a failed read, a missing version or no
 * newer candidate, and otherwise gets the chosen VersionModel.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.bralelor.camera.library.command.ProtocolUtils;

import java.util.ArrayList;

class FirmwareUpgradeChecker implements HZFirmwareManager.HZIReadFirmwareInfoCallback {
    final HZFirmwareManager.HZIFirmwareStateCallback callback;
    final byte[] firmwareBytes;
    final HZFirmwareManager manager;

    FirmwareUpgradeChecker(HZFirmwareManager manager, HZFirmwareManager.HZIFirmwareStateCallback callback, byte[] firmware) {
        this.manager = manager;
        this.callback = callback;
        this.firmwareBytes = firmware;
    }

    @Override
    public void onFailed(HZCameraEvent event, int error) {
        this.callback.onNeedUpgradeTo(null);
    }

    @Override
    public void onFirmwareInfoReceived(HZFirmwareInfoModel info) {
        if (info == null || TextUtils.isEmpty(info.mFirmwareVersion)) {
            this.callback.onNeedUpgradeTo(null);
            return;
        }
        String firmwareVersion = info.mFirmwareVersion;
        String majorVersion = this.manager.parseMajorVersion(firmwareVersion);
        ArrayList<HZFirmwareManager.VersionModel> versionList = this.manager.parseVersionList(this.firmwareBytes);
        // A candidate is first sought with findLatestCompatibleVersion, using the major version
        // and the full current version. Failing that, findLatestVersion is tried with the major
        // version alone. The candidate is offered only if isVersionNewer ranks it above the
        // running version.
        HZFirmwareManager.VersionModel upgradeVersionModel = this.manager.findLatestCompatibleVersion(versionList, majorVersion, firmwareVersion);
        if (upgradeVersionModel == null) {
            upgradeVersionModel = this.manager.findLatestVersion(versionList, majorVersion);
        }
        if (upgradeVersionModel == null || !ProtocolUtils.isVersionNewer(upgradeVersionModel.mVersion, firmwareVersion)) {
            this.callback.onNeedUpgradeTo(null);
            return;
        }
        // The force flag is copied onto the candidate from the entry findLatestForceUpgradeVersion
        // returns. Example: the camera runs 1.0, the candidate is 1.5 without the flag, and a
        // forced 1.2 exists; if isVersionNewer ranks 1.2 above 1.0, then 1.5 is offered with 1.2's
        // flag. The candidate model is changed in place.
        HZFirmwareManager.VersionModel latestForceUpgradeVersion = this.manager.findLatestForceUpgradeVersion(versionList, majorVersion);
        if (latestForceUpgradeVersion != null && ProtocolUtils.isVersionNewer(latestForceUpgradeVersion.mVersion, firmwareVersion)) {
            upgradeVersionModel.mIsForceUpgrade = latestForceUpgradeVersion.mIsForceUpgrade;
        }
        this.callback.onNeedUpgradeTo(upgradeVersionModel);
    }

    /**
     * A successful read is already handled through onFirmwareInfoReceived, so nothing is done
     * here.
     */
    @Override
    public void onSucceed(HZCameraEvent event) {
    }
}
