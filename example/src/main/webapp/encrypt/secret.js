var secret = 1;
