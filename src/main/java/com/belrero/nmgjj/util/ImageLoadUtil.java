package com.belrero.nmgjj.util;

/**
 * Created by TrafficVoiceAdapter; it holds nothing, image loading goes through ImageLoadHelper.
 */
public class ImageLoadUtil {
}
