// Stands in for the Smaato SDK: AdDimension, the banner sizes in dp.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT(320, 50),
    LEADERBOARD(728, 90);

    final int widthDp;
    final int heightDp;

    AdDimension(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
