// Stands for an EyeKey face-cloud SDK reply entity, read by Gson from the service's JSON:
// people added to or removed from a crowd; no field is read.
package com.techshino.eyekeysdk.entity;

public class CrowdAddAndRemove {
}
