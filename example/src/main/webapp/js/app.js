function hello() { return "hello"; }
