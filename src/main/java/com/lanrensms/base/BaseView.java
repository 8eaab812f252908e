package com.lanrensms.base;

import android.content.Context;

/**
 * View side of a presenter pair.
 *
 * @param <P> the presenter type
 */
public interface BaseView<P> {

    void setPresenter(P presenter);

    Context getContext();
}
