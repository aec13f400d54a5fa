package com.lorvivel.sdk.object;

parcelable AppSubscription;
