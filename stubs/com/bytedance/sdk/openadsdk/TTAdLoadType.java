package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle/CSJ ad SDK's load type (com.bytedance.sdk.openadsdk.TTAdLoadType), which no registry serves. */
public enum TTAdLoadType {
    LOAD
}
