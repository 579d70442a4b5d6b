/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): message element kinds (only Text elements exist in this stand-in).
   Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, File, Face, Location, Video, GroupTips
}
