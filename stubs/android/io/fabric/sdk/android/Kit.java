/* Stand-in for Fabric (crash reporting, not served by any registry): a kit that Fabric.with starts. */
package io.fabric.sdk.android;

public abstract class Kit {
}
