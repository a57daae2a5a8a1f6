/*
 * Builds a lookup from an integer index to a Typeface, loading one font file from the app's assets
 * for each key from 0 through 41. Because it is a HashMap subclass, callers read it with
 * get(index), and any key outside that range returns null. Since put and remove stay callable, the
 * entries can still be changed after construction. The class has no access modifier, so only code
 * in the Layers package can create or name it.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.graphics.Typeface;

import java.util.HashMap;

import us.quasatro.quasatro.General.QuasatroApplication;

class TypefaceMap extends HashMap<Integer, Typeface> {
    /**
     * All 42 typefaces are read from assets as soon as the map is built. That needs
     * QuasatroApplication.get() to be ready, and a missing asset file fails the whole
     * construction, not just one entry.
     */
    TypefaceMap() {
        // Each entry fetches the AssetManager again through QuasatroApplication.get(), and each
        // path is relative to the assets root with no folder prefix. Keys and files are paired
        // only by these lines, so reordering or renumbering them changes which typeface an
        // existing index returns.
        put(0, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "RobotoRegular.ttf"));
        put(1, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Amatic-Bold.ttf"));
        put(2, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "AmaticSC-Regular.ttf"));
        put(3, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "AnnieUseYourTelescope.ttf"));
        put(4, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Baloo-Regular.ttf"));
        put(5, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "BerkshireSwash-Regular.ttf"));
        put(6, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "CabinSketch-Bold.ttf"));
        put(7, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Caveat-Bold.ttf"));
        put(8, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "ComingSoon.ttf"));
        put(9, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "FreckleFace-Regular.ttf"));
        put(10, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "FrederickatheGreat.ttf"));
        put(11, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "FredokaOne-Regular.ttf"));
        put(12, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "JotiOne-Regular.ttf"));
        put(13, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Kranky.ttf"));
        put(14, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "MountainsofChristmas-Bold.ttf"));
        put(15, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "PatrickHand-Regular.ttf"));
        put(16, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Rochester-Regular.ttf"));
        put(17, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "TheGirlNextDoor.ttf"));
        put(18, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "BalooBhaina-Regular.ttf"));
        put(19, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Anton.ttf"));
        put(20, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "DawningofaNewDay.ttf"));
        // The uppercase extension is passed exactly as written, so the asset file has to carry the
        // same spelling for the load to find it.
        put(21, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "TrashHand.TTF"));
        put(22, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Edo.ttf"));
        // OpenType .otf files load through the same createFromAsset call as the TrueType .ttf
        // ones, with no separate handling.
        put(23, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "GoudyBookletter1911.otf"));
        put(24, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "HaloHandletter.otf"));
        put(25, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Impact_Label.ttf"));
        put(26, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "LeagueGothic-CondensedItalic.otf"));
        put(27, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Niconne-Regular.ttf"));
        put(28, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Blackout-Midnight.ttf"));
        put(29, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "NixieOne-Regular.otf"));
        put(30, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "OpenSans-Bold.ttf"));
        put(31, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "OstrichSans-Black.otf"));
        put(32, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Palitoon.otf"));
        put(33, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Peace_sans.otf"));
        put(34, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "PlayfairDisplay-Black.otf"));
        put(35, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Silverfake.otf"));
        put(36, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Ritaglio.ttf"));
        put(37, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Sacramento-Regular.ttf"));
        put(38, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Raleway-Black.ttf"));
        put(39, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "IndieFlower.ttf"));
        put(40, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "Underwood_champion.ttf"));
        // The highest key is 41, one less than the number of entries. A font added as key 42 keeps
        // the indices gapless, so every key from 0 up to size() - 1 still resolves.
        put(41, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "NimbusSanL-Bol.otf"));
    }
}
