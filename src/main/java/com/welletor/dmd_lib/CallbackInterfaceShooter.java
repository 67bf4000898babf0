/*
 * Listener contract for a photo-shooting component. Implementers receive shooting and stitching
 * progress, compass and verticality updates, rotator connection and rotation events, in-app icon
 * clicks, and camera start and stop notifications. The maps carry event-specific extra data, and
 * verticality arrives as an int rather than a boolean.
 */
package com.welletor.dmd_lib;

import android.graphics.Bitmap;

import java.util.HashMap;

public interface CallbackInterfaceShooter {

    void photoTaken();

    void preparingToShoot();

    void canceledPreparingToShoot();

    void takingPhoto();

    void stitchingCompleted(HashMap<String, Object> other);

    void shotTakenPreviewReady(Bitmap thumbnail);

    void shootingCompleted(boolean isGoodForStitching);

    void compassEvent(HashMap<String, Object> other);

    void deviceVerticalityChanged(int isGoodAngle);

    void onRotatorDisconnected();

    void onRotatorConnected();

    void onStartedRotating();

    void onFinishedRotating();

    void onHDRIconClicked_InApp();

    void onHDIconClicked_InApp();

    void onGalleryIconClicked();

    void onCameraStarted();

    void onCameraStopped();

    void onDirectionUpdated(float dAgls);

    void onFinishClear();

    void onFinishRelease();

    void onFinishGeneratingEqui();

}
