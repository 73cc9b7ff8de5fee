package com.belredex.entry;

/** Base of the Tencent-Cloud-style response models (Result, SearchFacesResponse). */
public abstract class AbstractModel {
}
