package com.lanrera.fullmp3.tatadev;
