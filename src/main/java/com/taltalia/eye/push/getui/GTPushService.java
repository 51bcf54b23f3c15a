package com.taltalia.eye.push.getui;

import com.igexin.sdk.PushService;

/**
 * The app's own Getui push service, run in the ":pushservice" process (see the manifest).
 */
public class GTPushService extends PushService {
}
