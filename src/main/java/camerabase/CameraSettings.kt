package camerabase

/**
 * What a camera screen hands its camera helper to look at the preview frames.
 */
typealias CameraSettings = camera.FrameProcessor
