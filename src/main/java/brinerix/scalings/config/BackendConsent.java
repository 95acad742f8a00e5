/*
 * Three-way consent choice: not yet decided, accepted or declined.
 */
package brinerix.scalings.config;

public enum BackendConsent {
    UNDECIDED,
    ACCEPTED,
    DECLINED
}
