/*
 * An insertion fragment that marks where a banner goes and holds only the position string given at
 * construction; it reads no XML attributes and always reports itself valid.
 */
package com.torberel.news360app.model.article.layoutmanager;

import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;

import org.xml.sax.Attributes;

public class BannerFragment extends InsertionFragment {

    private String posno;

    public BannerFragment(String posno) {
        this.posno = posno;
    }

    public String getPosno() {
        return posno;
    }

    @Override
    public void fill(Attributes attributes) {

    }

    @Override
    public boolean isValid() {
        return true;
    }
}
