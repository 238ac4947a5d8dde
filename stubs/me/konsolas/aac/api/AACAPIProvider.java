// Stand-in for the anti-cheat plug-in's API.
package me.konsolas.aac.api;

public final class AACAPIProvider {

    private static final AACAPI api = new AACAPI();

    public static AACAPI getAPI() { return api; }
}
