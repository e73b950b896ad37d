package com.branonia.eioboard.security;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class EBEncryption extends Encryption
{
    public EBEncryption()
    {
        super(new byte[] {}, new byte[] {});
    }

    /**
     * Throws when the key does not decrypt or its text is not an EBApplicationSecurity.
     */
    public EBApplicationSecurity decrypt(String licenseKey) throws Exception
    {
        Serializer serializer = new Persister();
        return serializer.read(EBApplicationSecurity.class, decryptString(licenseKey));
    }
}
