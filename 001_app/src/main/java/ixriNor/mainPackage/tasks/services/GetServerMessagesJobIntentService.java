package ixriNor.mainPackage.tasks.services;

import DorneRio.Tasks.DorneRioTaskIntentService;

// Thin wrapper for the "get server messages" task
public class GetServerMessagesJobIntentService extends DorneRioTaskIntentService {}
