package com.ftdichip.ftd2xx;
// PLACEHOLDER
public enum FlowControl { NONE }
