// Stand-in for Picasso's load callback under the app's short name: the served Picasso 2.5.2 Callback.
package com.squareup.a;

import com.squareup.picasso.Callback;

public interface e extends Callback {
}
