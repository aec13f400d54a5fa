package com.intel.aware.csp.datalooper;
