/*
 * Exposes the repository directory codec under the repov4 package. Each override forwards its
 * arguments unchanged to RepoDirCodec, so decode parameters, decoding and encoding behave exactly
 * as in the superclass.
 */
package com.wm.app.repov4;

import com.wm.app.repov4.server.RepoDirCodec;
import com.wm.io.codec.CodecException;
import com.wm.io.codec.IObjectReferer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RepoCodec extends RepoDirCodec {

    /**
     * Changing any of these bodies changes how every RepoCodec user reads and writes entries.
     */
    @Override
    public void setDecodeParms(IRepoDirectory parent, String key) {
        super.setDecodeParms(parent, key);
    }

    @Override
    public Object decode(InputStream is, IObjectReferer topLevelReferer) throws IOException, CodecException {
        return super.decode(is, topLevelReferer);
    }

    @Override
    public void encode(Object theObj, OutputStream os, IObjectReferer topLevelReferer) throws IOException, CodecException {
        super.encode(theObj, os, topLevelReferer);
    }
}
