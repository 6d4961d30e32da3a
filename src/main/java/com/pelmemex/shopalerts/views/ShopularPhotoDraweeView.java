/*
 * Extends PhotoDraweeView with a loading path that keeps the drawee matrix switched off while a
 * photo loads or fails. It switches the matrix on once an image info object arrives and passes
 * that object's a() and b() values to update(). loadPhoto turns the matrix off and installs a
 * controller produced from the uri, the current controller and a listener. The listener, an inner
 * class, calls back into this view.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import me.relex.photodraweeview.PhotoDraweeView;

public class ShopularPhotoDraweeView extends PhotoDraweeView {
    public ShopularPhotoDraweeView(Context context, com.facebook.drawee.e.a_2 hierarchy) {
        super(context, hierarchy);
    }

    public ShopularPhotoDraweeView(Context context) {
        super(context);
    }

    public ShopularPhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopularPhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPhotoUriWithListener(Uri photoUri) {
        // Each call creates a new listener tied to this view instance.
        loadPhoto(photoUri, new PhotoLoadListener());
    }

    public void loadPhoto(Uri photoUri, PhotoLoadListener listener) {
        // Switched off before the new controller is installed; only a listener callback switches
        // it on again.
        setEnableDraweeMatrix(false);

        // The chain started by c_2.a() is given the uri, the current controller and the listener,
        // and the result of k() becomes the new controller.
        setController(com.facebook.drawee.a.a.c_2.a()
                .a(photoUri)
                .a(getController())
                .a(listener)
                .k());
    }

    /**
     * Non-static, so its callbacks can reach this view's setEnableDraweeMatrix and update.
     */
    public class PhotoLoadListener extends com.facebook.drawee.c.c_2<com.facebook.imagepipeline.h.f> {
        @Override
        public void a(String id, Throwable throwable) {
            super.a(id, throwable);
            setEnableDraweeMatrix(false);
        }

        @Override
        public void a(String id, com.facebook.imagepipeline.h.f imageInfo, Animatable anim) {
            // The matrix is switched on even when imageInfo is null; only the update call is
            // skipped in that case.
            super.a(id, imageInfo, anim);
            setEnableDraweeMatrix(true);
            if (imageInfo != null) {
                ShopularPhotoDraweeView.this.update(imageInfo.a(), imageInfo.b());
            }
        }

        @Override
        public void b(String id, Throwable throwable) {
            super.b(id, throwable);
            setEnableDraweeMatrix(false);
        }

        @Override
        public void a(String id, com.facebook.imagepipeline.h.f imageInfo) {
            // Same handling as the three-argument override, for callbacks that come without an
            // Animatable.
            super.a(id, imageInfo);
            setEnableDraweeMatrix(true);
            if (imageInfo != null) {
                ShopularPhotoDraweeView.this.update(imageInfo.a(), imageInfo.b());
            }
        }
    }
}
