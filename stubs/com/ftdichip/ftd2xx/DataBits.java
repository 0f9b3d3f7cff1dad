package com.ftdichip.ftd2xx;
// PLACEHOLDER
public enum DataBits { DATA_BITS_8 }
