// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (a social network to share to), which
// can't be had here: a platform is only its name.
package cn.sharesdk.framework;

public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
