/*
 * Stand-in for ShareSDK's share platform, a share service that no registry serves: only the type
 * that PlatformActionListener names.
 */
package cn.sharesdk.framework;

public class Platform {
}
