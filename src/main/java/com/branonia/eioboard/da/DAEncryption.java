/*
 * Encryption subclass that supplies both constructor byte arrays itself, so callers create it with
 * no arguments.
 */
package com.branonia.eioboard.da;

import com.branonia.eioboard.security.Encryption;

public class DAEncryption extends Encryption
{
    public DAEncryption()
    {
        super(new byte[] {}, new byte[] {});
    }
}
