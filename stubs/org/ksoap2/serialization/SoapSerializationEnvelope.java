// Stand-in for ksoap2's SoapSerializationEnvelope (no registry here serves ksoap2).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Set by the app for .NET services; properties are always written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
