// A stand-in for Google data transport's internal transport context (named transport.TransportContext in
// the app's build), because data transport is not part of this build; nothing in the app creates it.
package transport;

/** The backend and priority events of a transport go with. */
public final class TransportContext {
}
