package com.ftdichip.ftd2xx;
// PLACEHOLDER
public enum StopBits { STOP_BITS_1 }
