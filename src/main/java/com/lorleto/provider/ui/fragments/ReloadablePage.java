package com.lorleto.provider.ui.fragments;

/**
 * A pager page that can load its content again.
 */
public interface ReloadablePage {

    void reload();
}
