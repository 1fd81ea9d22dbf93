// Stand-in for the Pangle SDK (not served here): the reward a user earned.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
}
