// Stand-in for Keen IO's upload callback.
package io.keen.client.android;

public interface UploadFinishedCallback {

    void callback();
}
