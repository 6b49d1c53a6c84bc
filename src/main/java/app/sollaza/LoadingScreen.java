/*
 * Screen that shows one centered loading image. build creates the texture and dispose releases it.
 */
package app.sollaza;

import app.anim.UiScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LoadingScreen extends UiScreen {
    private Texture loadingTexture;

    @Override
    public void dispose() {
        super.dispose();
        loadingTexture.dispose();
    }

    @Override
    protected void build() {
        loadingTexture = new Texture(Gdx.files.internal("loading-plane.png"));
        // Linear filtering smooths the image when it is drawn at a different size.
        loadingTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Image loadingImage = new Image(loadingTexture);
        addRootActor(loadingImage);

        center(loadingImage);
    }
}
