package ixriNor.mainPackage.tasks.services;

import DorneRio.Tasks.DorneRioTaskIntentService;

// Thin wrapper for the "execute cached requests" task
public class ExecuteCachedRequestsJobIntentService extends DorneRioTaskIntentService {}
