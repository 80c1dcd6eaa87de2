/*
 * Holds a single service status, ACTIVE, with no other members.
 */
package unnamed;

enum ServiceStatus {
    ACTIVE
}
