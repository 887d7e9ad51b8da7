package com.huantansheng.easyphotos.engine;

/**
 * Stand-in for the EasyPhotos album library: the image loader an album is given. The stand-in
 * album shows no grid, so it asks the loader for nothing.
 */
public interface ImageEngine {
}
