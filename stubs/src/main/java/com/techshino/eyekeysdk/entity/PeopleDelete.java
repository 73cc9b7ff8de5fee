// Stands for an EyeKey face-cloud SDK reply entity, read by Gson from the service's JSON:
// person deleted; no field is read.
package com.techshino.eyekeysdk.entity;

public class PeopleDelete {
}
