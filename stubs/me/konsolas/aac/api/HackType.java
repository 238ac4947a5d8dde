// Stand-in for the anti-cheat plug-in's API.
package me.konsolas.aac.api;

public enum HackType {
    FLY
}
