package de.alratia.fastfoodlocator;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
