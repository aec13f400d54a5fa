package com.lorvivel.sdk.object;

parcelable SubscriptionRequest;
