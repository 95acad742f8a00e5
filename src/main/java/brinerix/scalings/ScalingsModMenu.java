/*
 * Gives Mod Menu a config screen factory that builds the settings screen with Mod Menu's current
 * screen as its parent.
 */
package brinerix.scalings;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import brinerix.scalings.screen.ScalingsScreen;

public final class ScalingsModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ScalingsScreen::new;
    }
}
