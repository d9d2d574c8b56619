// Stand-in for ksoap2's SoapEnvelope (no registry here serves ksoap2): only the members the app uses.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.2, the only version this stand-in speaks. */
    public static final int VER12 = 120;

    /** The reply's body element, a SoapObject, after a call. */
    public Object bodyIn;

    /** The request's body element, a SoapObject. */
    public Object bodyOut;

    /**
     * The version argument is ignored here, while ksoap2 uses it to pick the envelope namespaces.
     */
    public SoapEnvelope(int version) {
    }
}
