package app.sollaza;

import app.anim.UiScreen;

import b.a.a.r.m;

/**
 * Shows a centred loading image. The texture is owned here: created in build and released in
 * dispose.
 */
public class LoadingScreen extends UiScreen {
    private m loadingTexture;

    @Override
    public void dispose() {
        super.dispose();
        loadingTexture.e();
    }

    @Override
    protected void build() {
        loadingTexture = new m(b.a.a.f_2.e.b("loading-plane.png"));
        loadingTexture.a(m.b_2.Linear, m.b_2.Linear);

        b.a.a.t.a.k.d_2 loadingImage = new b.a.a.t.a.k.d_2(loadingTexture);
        addRootActor(loadingImage);

        center(loadingImage);
    }
}
