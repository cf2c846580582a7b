// Plain stand-in for AndroidAutoSize's AutoSizeConfig (me.jessyan.autosize), which no registry
// serves; written for this project from its one caller. It adapts no screen sizes: it only keeps
// the setting.
package me.jessyan.autosize;

public class AutoSizeConfig {
    private static final AutoSizeConfig instance = new AutoSizeConfig();

    private boolean excludeFontScale;

    public static AutoSizeConfig getInstance() {
        return instance;
    }

    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }
}
