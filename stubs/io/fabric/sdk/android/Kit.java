// Stand-in for the Fabric SDK kit type: the base of kits passed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
