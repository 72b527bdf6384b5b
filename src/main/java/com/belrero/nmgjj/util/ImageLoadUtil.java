package com.belrero.nmgjj.util;

/**
 * TrafficVoiceAdapter makes one per adapter; it holds nothing, image loading goes through ImageLoadHelper.
 */
public class ImageLoadUtil {
}
