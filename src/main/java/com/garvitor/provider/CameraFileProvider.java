/*
 * Subclasses AndroidX FileProvider without adding behavior, giving the app its own provider class.
 */
package com.garvitor.provider;

import androidx.core.content.FileProvider;

public class CameraFileProvider extends FileProvider {
}
